# Sample WLST script for SetupDomain translatePYScript: the password is the {AES} text of the
# admin server's boot.properties, which the translated connect line decrypts with the domain key.
# connect() here only reports what it is given.
domainHome = '/tmp/sample_domain'
boot = {}
for line in open(domainHome + '/servers/AdminServer/security/boot.properties'):
    boot[line.split('=', 1)[0]] = line.split('=', 1)[1].strip()
password = boot['password']
def connect(user, pw, url):
    print 'connect to', url, 'with', ('an encrypted password' if pw.startswith('{AES}') else 'a clear password of %d characters' % len(pw))
if password:
    connect('weblogic', password, 't3://localhost:17001')
